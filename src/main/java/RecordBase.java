// The empty common base of the buffers that are read back (ChecksumBuffer, ResourceReader2).
public class RecordBase {
}
