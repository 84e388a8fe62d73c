// Stand-in host helper: the server root directory (system property host.root, default the working dir).
package local.host;

import java.io.File;

public final class Host {
    private Host() {}

    public static File root() {
        return new File(System.getProperty("host.root", System.getProperty("user.dir"))).getAbsoluteFile();
    }
}
