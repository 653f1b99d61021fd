// Builds the objects of the gamelib archive. StreamReader reads a value as: compact ref 0 = a new object, then its
// type id (a byte, unless the caller passes the type as a fixed hint), then the object's own reader; 1 = null;
// n >= 2 = a reference (dependency cells' values first, then this entry's stack).
//
// Type ids (a byte; the fixed hints 33 35 36 52 89 111 are passed by the reading code itself):
//   1   Integer        int (4 bytes, big-endian)
//   2   MediaInfo      int mime id (MediaInfo.mimeType), then the sound data (MusicPlayer.setSource)
//   3   GroupData      GroupData.readState: int tick, bool active, int rate, int n + n Subscriber values
//   4   RangeList      GroupData's fields, then compact n + n compacts (start, length pairs)
//   5   TileLayer      AnimatedNode.readState (Subscriber value, int slot, bool phase), then short[] (hint 89)
//   6   DataLoader     a Drawable value (an ImageSprite kept with its bytes), then a palette (hint 33)
//   7   ScrollLayer    ScrollLayer.readState (DisplayGroup's fields first)
//   8   Menu           Menu.readState (ScrollLayer's fields first)
//   9   SpriteItem     SpriteItem.readState (Body's fields, a Drawable value, byte flags)
//   10  SliderControl  SliderControl.readState (SpriteItem's fields, a Callback value, int frame)
//   11  ColorSprite    ColorSprite.readState (Body's fields, 3 bytes RGB)
//   12  MessageView    MessageView.readState (Body's fields, ShortText (hint 35), BlockAccessor (hint 36), byte align,
//                      compact, bool scrolling)
//   13  short[3]       ShortTriple.readFrom: 3 unsigned bytes
//   21  ImageSprite    ImageSprite.read: the stripped pieces of a palette PNG, then a palette (hint 33)
//   33  byte[]         palette: compact n, then n * 3 bytes RGB + 4 bytes PLTE CRC (ResourceReader.readBytes)
//   35  ShortText      compact n, n compact chars (ShortText.readFrom; the last char is the 0 terminator)
//   36  BlockAccessor  font: an Action value (KerningTable), a Callback value (the glyph sheet)
//   37  Callback       short[] (hint 52), a Drawable value
//   52  short[]        compact n, then n * 8 compacts (glyph / cell records, ShortArrays2.readShortArray)
//   68  DisplayGroup   DisplayGroup.readState: Body's fields (compact x, y, width, height, bool visible),
//                      compact offX, offY, bool clipped, byte flags, compact n + n Body values
//   89  short[]        compact n, then n compacts (ArrayCodec.readShortArray)
//   97  FocusWidget    FocusWidget.readState (DisplayGroup's fields, a Body value, bool enabled, byte kind, compact pivot)
//   111 int[]          kerning pair: int (first char << 16 | second char), int offset
//   112 KerningTable   KerningTable.read: short[] (hint 52), int, 17 bytes header, [compact n + n int[] (hint 111)]
public final class ObjectFactory {

    public static Object create(StreamReader reader, byte type) {
        switch (type) {
            case 1:
                return new Integer(reader.nextInt());
            case 2: {
                MediaInfo media = new MediaInfo();
                media.load(reader);
                return media;
            }
            case 3:
                return readState(new GroupData(), reader);
            case 4:
                return readState(new RangeList(), reader);
            case 5:
                return readState(new TileLayer(), reader);
            case 6: {
                DataLoader image = new DataLoader();
                image.read(reader);
                return image;
            }
            case 7:
                return readState(new ScrollLayer(), reader);
            case 8:
                return readState(new Menu(), reader);
            case 9:
                return readState(new SpriteItem(), reader);
            case 10:
                return readState(new SliderControl(), reader);
            case 11:
                return readState(new ColorSprite(), reader);
            case 12:
                return readState(new MessageView(), reader);
            case 13: {
                short[] triple = ShortTriple.newShortTriple();
                ShortTriple.readFrom(reader, triple);
                return triple;
            }
            case 21: {
                ImageSprite image = new ImageSprite();
                image.read(reader);
                return image;
            }
            case 33:
                return ResourceReader.readBytes(reader, ResourceReader.nullBytes());
            case 35: {
                ShortText text = new ShortText();
                text.readFrom(reader);
                return text;
            }
            case 36: {
                BlockAccessor font = new BlockAccessor();
                font.load(reader);
                return font;
            }
            case 37: {
                Callback cells = new Callback();
                cells.load(reader);
                return cells;
            }
            case 52:
                return ShortArrays2.readShortArray(reader);
            case 68:
                return readState(new DisplayGroup(), reader);
            case 89:
                return ArrayCodec.readShortArray(reader);
            case 97:
                return readState(new FocusWidget(), reader);
            case 111: {
                int[] pair = new int[2];
                pair[0] = reader.nextInt();
                pair[1] = reader.nextInt();
                return pair;
            }
            case 112:
                return new KerningTable().read(reader);
            default:
                return null;
        }
    }

    private static Subscriber readState(Subscriber object, StreamReader reader) {
        object.readState(reader);
        return object;
    }
}
