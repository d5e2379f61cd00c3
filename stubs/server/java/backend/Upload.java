/* A file sent to the backend stand-in (see Backend) in a multipart post. */
package backend;

public class Upload {
    public final String filename;
    public final byte[] data;

    Upload(String filename, byte[] data) {
        this.filename = filename;
        this.data = data;
    }
}
