// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read(in, 10);
        }
    }

    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(10);
            out.writeUTF("");
            write(out, tag);
        }
    }

    static int id(Object value) {
        if (value instanceof NumericTag n) return id(n.value());
        return value instanceof Byte ? 1 : value instanceof Short ? 2 : value instanceof Integer ? 3 : value instanceof Long ? 4
                : value instanceof Float ? 5 : value instanceof Double ? 6 : value instanceof StringTag ? 8 : value instanceof ListTag ? 9
                : value instanceof CompoundTag ? 10 : value instanceof int[] ? 11 : 0;
    }

    private static void write(DataOutput out, Object value) throws IOException {
        if (value instanceof NumericTag n) value = n.value();
        switch (id(value)) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 8 -> out.writeUTF(((StringTag) value).value);
            case 9 -> {
                ListTag list = (ListTag) value;
                out.writeByte(list.isEmpty() ? 0 : id(list.get(0)));
                out.writeInt(list.size());
                for (Tag tag : list) write(out, tag);
            }
            case 10 -> {
                for (Map.Entry<String, Object> entry : ((CompoundTag) value).tags.entrySet()) {
                    out.writeByte(id(entry.getValue()));
                    out.writeUTF(entry.getKey());
                    write(out, entry.getValue());
                }
                out.writeByte(0);
            }
            default -> {
                int[] array = (int[]) value;
                out.writeInt(array.length);
                for (int i : array) out.writeInt(i);
            }
        }
    }

    private static Object read(DataInput in, int id) throws IOException {
        switch (id) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                int type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    Object element = read(in, type);
                    list.add(element instanceof Tag tag ? tag : new NumericTag((Number) element));
                }
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int type; (type = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.tags.put(key, read(in, type));
                }
                return tag;
            }
            case 11: {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.readInt();
                return array;
            }
            // Byte arrays (7) and long arrays (12) end here with an IOException, though the game
            // reads both.
            default: throw new IOException("Unsupported NBT tag type " + id);
        }
    }
}
