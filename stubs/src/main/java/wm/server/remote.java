// Stand-in for the host server's remote-server services: aliases from <root>/config/remote.cnf
// (alias=host:port[:ssl]); an alias naming this machine runs the service here; not the original.
package wm.server;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.util.Properties;

public class remote {
    private static Properties aliases() throws ServiceException {
        Properties p = new Properties();
        File f = new File(Server.getConfDir(), "remote.cnf");
        if (f.isFile()) try (Reader r = new FileReader(f)) { p.load(r); } catch (IOException e) { throw new ServiceException(e); }
        return p;
    }

    public static Values serverList(Values in) throws ServiceException {
        Values servers = new Values();
        Properties p = aliases();
        for (String a : p.stringPropertyNames()) {
            String[] v = p.getProperty(a).split(":");
            servers.put(a, new Values(new Object[][] {{"alias", a}, {"host", v[0]}, {"port", v.length > 1 ? v[1] : "5555"},
                {"ssl", v.length > 2 ? v[2] : "no"}}));
        }
        in.put("servers", servers);
        return in;
    }

    public static Values invoke(Values in) throws Exception {
        String alias = in.getString("$alias"), svc = in.getString("$service");
        String hp = aliases().getProperty(alias == null ? "" : alias);
        if (hp == null) throw new ServiceException("Remote server alias " + alias + " not found");
        if (svc == null) throw new ServiceException("Missing input $service");
        String host = hp.split(":")[0];
        InetAddress a = InetAddress.getByName(host);
        // Unlike the public remote invoke, this stub never contacts another server. An alias whose
        // host is not loopback or this machine's address fails here.
        if (!a.isLoopbackAddress() && !a.equals(InetAddress.getLocalHost()))
            throw new ServiceException("Remote server " + alias + " (" + hp + ") is not this machine; the stand-in host calls no other server");
        return Values.use(Service.doInvoke(NSName.create(svc), in));
    }
}
