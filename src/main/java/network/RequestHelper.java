package network;

import com.yanzhenjie.nohttp.IBasicRequest;

/**
 * Common settings of the app's HTTP requests.
 */
public class RequestHelper {

    /**
     * cloudApi: the request goes to the cloud API (LoginManager.sCloudURL), which answers JSON.
     */
    public static void configure(IBasicRequest request, boolean cloudApi) {
        if (request == null) return;
        if (cloudApi) {
            request.setHeader("Accept", "application/json");
        }
    }
}
