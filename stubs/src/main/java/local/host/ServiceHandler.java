// Stand-in host service registry entry: a service body registered by full name with Service.register.
package local.host;

import com.wm.data.IData;

@FunctionalInterface
public interface ServiceHandler {
    IData invoke(IData pipeline) throws Exception;
}
