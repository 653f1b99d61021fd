/**
 * Holds a MusicPlayer and, on load, sets up a fresh one from a stream. An integer id read first
 * picks the MIME type, and the rest of the stream becomes the player's source.
 */
public final class MediaInfo
{
    public MusicPlayer player;

    public MediaInfo()
    {
        player = new MusicPlayer();
    }

    public static MediaInfo cast(Object value)
    {
        return ((MediaInfo)value);
    }

    /**
     * Maps a format id to a MIME type string. Ids 2, 9, 11 and 12, and anything outside 0 to 12,
     * give "Undefined".
     */
    private static String mimeType(int id)
    {
        String type;

        switch (id)
        {
            case 0:
                type = "audio/x-wav";
                break;
            case 1:
                type = "audio/midi";
                break;
            case 2:
                type = "Undefined";
                break;
            case 3:
                type = "audio/vnd.qcelp";
                break;
            case 4:
                type = "audio/aac";
                break;
            case 5:
                type = "audio/x-tone-seq";
                break;
            case 6:
                type = "application/x-smaf";
                break;
            case 7:
                type = "text/x-imelody";
                break;
            case 8:
                type = "audio/mpeg";
                break;
            case 9:
                type = "Undefined";
                break;
            case 10:
                type = "audio/amr";
                break;
            case 11:
                type = "Undefined";
                break;
            case 12:
                type = "Undefined";
                break;
            default:
                type = "Undefined";
                break;
        }

        return type;
    }

    public final void load(StreamReader reader)
    {
        int id = reader.nextInt();
        String mediaType = mimeType(id);

        // Replaces the player built by the constructor. The type is set before setSource, which
        // receives the reader positioned just after the id.
        player = new MusicPlayer();
        player.mimeType = mediaType;
        player.setSource(reader);
    }
}
