// Stand-in for Minecraft's NbtIo: reads the gzipped binary NBT format that structure files use.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return m_128928_(new DataInputStream(new GZIPInputStream(in)));
    }

    /** Uncompressed form, as network buffers carry it. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        write(tag, out);
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
        in.readUTF();
        return (CompoundTag) read(in, 10);
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (String key : c.m_128431_()) {
                Tag t = c.m_128423_(key);
                out.writeByte(t.m_7060_());
                out.writeUTF(key);
                write(t, out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.size() == 0 ? 0 : l.get(0).m_7060_());
            out.writeInt(l.size());
            for (int i = 0; i < l.size(); i++) write(l.get(i), out);
        } else {
            Object v = ((Tag.Value) tag).value();
            switch (tag.m_7060_()) {
                case 1 -> out.writeByte((Byte) v);
                case 2 -> out.writeShort((Short) v);
                case 3 -> out.writeInt((Integer) v);
                case 4 -> out.writeLong((Long) v);
                case 5 -> out.writeFloat((Float) v);
                case 6 -> out.writeDouble((Double) v);
                case 7 -> { out.writeInt(((byte[]) v).length); out.write((byte[]) v); }
                case 8 -> out.writeUTF((String) v);
                case 11 -> { out.writeInt(((int[]) v).length); for (int i : (int[]) v) out.writeInt(i); }
                case 12 -> { out.writeInt(((long[]) v).length); for (long i : (long[]) v) out.writeLong(i); }
                default -> throw new IOException("Unknown tag type " + tag.m_7060_());
            }
        }
    }

    /**
     * Unlike vanilla, which rejects nesting deeper than 512, this reads any depth, so deeply
     * nested input recurses until the stack runs out.
     */
    private static Tag read(DataInput in, int type) throws IOException {
        switch (type) {
            case 1: return new Tag.Value((byte) 1, in.readByte());
            case 2: return new Tag.Value((byte) 2, in.readShort());
            case 3: return new Tag.Value((byte) 3, in.readInt());
            case 4: return new Tag.Value((byte) 4, in.readLong());
            case 5: return new Tag.Value((byte) 5, in.readFloat());
            case 6: return new Tag.Value((byte) 6, in.readDouble());
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new Tag.Value((byte) 7, a); }
            case 8: return new Tag.Value((byte) 8, in.readUTF());
            case 9: {
                int element = in.readByte(), n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(in, element));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) { String key = in.readUTF(); tag.m_128365_(key, read(in, t)); }
                return tag;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new Tag.Value((byte) 11, a); }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new Tag.Value((byte) 12, a); }
            default: throw new IOException("Unknown tag type " + type);
        }
    }

    private NbtIo() {}
}
