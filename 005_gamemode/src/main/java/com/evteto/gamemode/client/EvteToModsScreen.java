/*
 * A module picker screen that sends the host's chosen module ids to the server. The selection
 * starts as the modules the state marks as enabled. m_7856_ places a checkbox per module plus
 * Cancel and Apply buttons, and m_88315_ draws the panel, names and requirement labels using the
 * same layout math. Each toggle keeps the selection consistent with module requirements. Apply
 * sends the joined ids as a HOST_APPLY_MODULES action and then returns to the parent screen, while
 * Cancel returns without sending.
 */
package com.evteto.gamemode.client;

import com.evteto.gamemode.match.GameModeUiManager;
import com.evteto.gamemode.network.GameModeUiActionType;
import com.evteto.gamemode.network.GameModeUiState;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EvteToModsScreen extends Screen {
	private static final int TEXT = 0xFFE8E8E8;
	private static final int MUTED = 0xFFA8A8A8;
	private static final int HEADER = 0xFFFFD86B;
	private static final int PANEL = 0xF0202020;
	private static final int PANEL_BORDER = 0xFF4A4A4A;
	private static final int CHECKBOX_COLOR = 0xFFB0B0B0;

	private final GameModeUiState state;
	private final Screen parent;
	/**
	 * Insertion-ordered, so the string Apply sends lists the initially enabled modules in state
	 * order, then modules in the order they were later selected; deselecting and reselecting a
	 * module moves it to the end.
	 */
	private final Set<String> selectedModuleIds = new LinkedHashSet<>();

	public EvteToModsScreen(GameModeUiState state, Screen parent) {
		super(Component.m_237113_("EvteTo Mods"));
		this.state = state;
		this.parent = parent;
		state.modules().stream()
				.filter(GameModeUiState.ModuleEntry::enabled)
				.map(GameModeUiState.ModuleEntry::id)
				.forEach(selectedModuleIds::add);
	}

	@Override
	protected void m_7856_() {
		m_169413_();
		int panelWidth = 300;
		int left = (f_96543_ - panelWidth) / 2;
		// Clamped to 4 so a long module list still starts on screen. render repeats this layout
		// math, and panelHeight must agree with it.
		int top = Math.max(4, (f_96544_ - panelHeight()) / 2);
		// Rows start 34 px below the panel top and are 24 px apart. With 3 modules the panel is
		// 34+72+40=146 high, so on a 240 px screen top=47, the rows sit at 81, 105 and 129, and
		// the buttons at 81+72+8=161.
		int rowTop = top + 34;
		List<GameModeUiState.ModuleEntry> modules = state.modules();
		for (int index = 0; index < modules.size(); index++) {
			GameModeUiState.ModuleEntry module = modules.get(index);
			int rowY = rowTop + index * 24;
			boolean selected = selectedModuleIds.contains(module.id());
			// The lambda captures this row's module id, so a click toggles that module no matter
			// what the row index is.
			AllianceColorButton checkbox = m_142416_(new AllianceColorButton(
					left + panelWidth - 36,
					rowY,
					20,
					20,
					CHECKBOX_COLOR,
					selected,
					() -> toggleModule(module.id())));
			// With no requirements, dependencyText returns "", so the tooltip is just "Toggle
			// <name>".
			String dependencyText = dependencyText(module.requiredModuleIds());
			checkbox.m_257544_(Tooltip.m_257550_(Component.m_237113_(dependencyText.isBlank()
					? "Toggle " + module.name()
					: "Toggle " + module.name() + ". Requires " + dependencyText + ".")));
		}
		int buttonsY = rowTop + modules.size() * 24 + 8;
		m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> m_7379_())
				.m_252987_(left + 52, buttonsY, 88, 20)
				.m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Apply"), button -> apply())
				.m_252987_(left + panelWidth - 140, buttonsY, 88, 20)
				.m_253136_());
	}

	private void toggleModule(String moduleId) {
		// remove returns true only if the module was selected, so one call both tests the state
		// and deselects; otherwise the module is selected along with its requirements.
		if (selectedModuleIds.remove(moduleId)) {
			removeDependentsOf(moduleId);
		} else {
			enableWithDependencies(moduleId);
		}
		m_232761_();
	}

	/**
	 * Recursion stops at unknown ids, for which module returns null, and at ids already selected,
	 * which also ends cycles among requirements. For example, if A requires B and B requires C,
	 * selecting A adds A, B and C.
	 */
	private void enableWithDependencies(String moduleId) {
		GameModeUiState.ModuleEntry module = module(moduleId);
		if (module == null || !selectedModuleIds.add(module.id())) {
			return;
		}
		for (String requiredId : module.requiredModuleIds()) {
			enableWithDependencies(requiredId);
		}
	}

	/**
	 * A single pass is not enough, because removing a module can break a module checked earlier in
	 * the same pass. For the order A, B, C, where A requires B and B requires C, deselecting C
	 * removes B on the first pass and A on the second, and a third pass changes nothing. A module
	 * that requires an unknown id can never have that requirement met, so any deselection also
	 * removes it.
	 */
	private void removeDependentsOf(String moduleId) {
		boolean changed;
		do {
			changed = false;
			for (GameModeUiState.ModuleEntry module : state.modules()) {
				if (selectedModuleIds.contains(module.id())
						&& module.requiredModuleIds().stream().anyMatch(requiredId -> !selectedModuleIds.contains(requiredId))) {
					selectedModuleIds.remove(module.id());
					changed = true;
				}
			}
		} while (changed);
	}

	/**
	 * Linear search that returns the first entry with a matching id, or null when none matches.
	 */
	private GameModeUiState.ModuleEntry module(String moduleId) {
		return state.modules().stream()
				.filter(module -> module.id().equals(moduleId))
				.findFirst()
				.orElse(null);
	}

	private void apply() {
		// An empty selection encodes as an empty string.
		String encodedModuleIds = String.join("|", selectedModuleIds);
		EvteToGameModeUiClient.sendAction(
				GameModeUiActionType.HOST_APPLY_MODULES,
				GameModeUiManager.EMPTY_UUID,
				encodedModuleIds,
				0,
				false);
		if (f_96541_ != null) {
			f_96541_.m_91152_(parent);
		}
	}

	@Override
	public void m_7379_() {
		if (f_96541_ != null) {
			f_96541_.m_91152_(parent);
		}
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(guiGraphics);
		int panelWidth = 300;
		int left = (f_96543_ - panelWidth) / 2;
		// These values must match the ones computed in m_7856_, or the labels drift away from
		// their checkboxes.
		int top = Math.max(4, (f_96544_ - panelHeight()) / 2);
		int bottom = top + panelHeight();
		guiGraphics.m_280509_(left, top, left + panelWidth, bottom, PANEL);
		guiGraphics.m_280509_(left, top, left + panelWidth, top + 1, PANEL_BORDER);
		guiGraphics.m_280509_(left, bottom - 1, left + panelWidth, bottom, PANEL_BORDER);
		guiGraphics.m_280509_(left, top, left + 1, bottom, PANEL_BORDER);
		guiGraphics.m_280509_(left + panelWidth - 1, top, left + panelWidth, bottom, PANEL_BORDER);
		guiGraphics.m_280653_(this.f_96547_, f_96539_, f_96543_ / 2, top + 10, HEADER);

		int rowTop = top + 34;
		for (int index = 0; index < state.modules().size(); index++) {
			GameModeUiState.ModuleEntry module = state.modules().get(index);
			int rowY = rowTop + index * 24;
			guiGraphics.m_280056_(this.f_96547_, module.name(), left + 16, rowY + 6, TEXT, false);
			if (!module.requiredModuleIds().isEmpty()) {
				guiGraphics.m_280056_(
						this.f_96547_,
						"requires " + dependencyText(module.requiredModuleIds()),
						left + 116,
						rowY + 6,
						MUTED,
						false);
			}
		}
		// The super call comes after the panel fill, so the widgets draw over the panel rather
		// than under it.
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
	}

	/**
	 * The 34 px header, 24 px per module row, and 40 px for the 8 px gap, the 20 px buttons and a
	 * bottom margin.
	 */
	private int panelHeight() {
		return 34 + state.modules().size() * 24 + 40;
	}

	/**
	 * Names are joined with ", ", ids not found in the state show as "Unknown", and an empty list
	 * yields "".
	 */
	private String dependencyText(List<String> requiredModuleIds) {
		return requiredModuleIds.stream()
				.map(this::module)
				.map(module -> module == null ? "Unknown" : module.name())
				.reduce((first, second) -> first + ", " + second)
				.orElse("");
	}
}
