// STAND-IN for the vendor's servers (its web server and its dispatch server), for local runs and
// tests only. Plain JDK, loopback only. It serves the paths that the README's "The servers'
// stand-ins" names from the files under stubs/server/data and answers the dispatch requests; the
// check-in and activation it answers always refuse (licence and billing checks stay in force).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

/**
 * Starts both stand-ins. Usage: java standin.StandIn [httpPort] [tcpPort] [dataDir] [n|f|d]
 * (port 0 = any free port; defaults 7780, 7700, stubs/server/data, n). Every line typed on
 * standard input goes to the connected app as it is.
 */
public class StandIn {

    private final WebStandIn oWeb;
    private final DispatchStandIn oDispatch;

    /**
     * @param _checkinAnswer 'n' (register for billing), 'f' (update required) or 'd' (re-register);
     *                       anything else is taken as 'n'
     */
    public StandIn(File _dataDir, int _httpPort, int _tcpPort, char _checkinAnswer) {
        oDispatch = new DispatchStandIn(_tcpPort);
        oWeb = new WebStandIn(_dataDir, _httpPort, _checkinAnswer, oDispatch);
    }

    /** Binds both servers on 127.0.0.1; returns {httpPort, tcpPort} as bound. */
    public int[] start() throws IOException {
        oDispatch.start();
        oWeb.start();
        return new int[]{oWeb.getPort(), oDispatch.getPort()};
    }

    public void stop() {
        oWeb.stop();
        oDispatch.stop();
    }

    public int getHttpPort() { return oWeb.getPort(); }
    public int getTcpPort() { return oDispatch.getPort(); }

    /** Base URL the app's web-server setting should point at. */
    public String getBaseUrl() { return "http://127.0.0.1:" + oWeb.getPort() + "/android/"; }

    /** Sends one line to the connected app; false when no app is connected. */
    public boolean sendLine(String _line) { return oDispatch.sendLine(_line); }

    /** Lines received from the app over TCP, in order. */
    public BlockingQueue<String> getReceivedLines() { return oDispatch.getReceivedLines(); }

    /** HTTP requests received ("METHOD path?query"), in order. */
    public BlockingQueue<String> getRequests() { return oWeb.getRequests(); }

    /** Uploaded documents land here. */
    public File getUploadDir() { return oWeb.getUploadDir(); }

    public boolean isAppConnected() { return oDispatch.isConnected(); }

    public DispatchStandIn getDispatch() { return oDispatch; }

    public static void main(String[] _args) throws IOException {
        int httpPort = _args.length > 0 ? Integer.parseInt(_args[0]) : 7780;
        int tcpPort = _args.length > 1 ? Integer.parseInt(_args[1]) : 7700;
        File dataDir = new File(_args.length > 2 ? _args[2] : "stubs/server/data");
        char checkin = _args.length > 3 && _args[3].length() > 0 ? _args[3].charAt(0) : 'n';

        StandIn s = new StandIn(dataDir, httpPort, tcpPort, checkin);
        int[] ports = s.start();
        System.out.println("web stand-in  " + s.getBaseUrl() + "  (port " + ports[0] + ")");
        System.out.println("dispatch stand-in 127.0.0.1:" + ports[1]);
        System.out.println("lines typed here go to the app, e.g. JOBWAITING|<job>  or  DRIVERMESSAGE|Hello|0");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!s.sendLine(line))
                System.out.println("(no app connected)");
        }
    }
}
