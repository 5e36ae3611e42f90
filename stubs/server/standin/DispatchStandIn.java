// STAND-IN for the vendor's dispatch server (see the README, "The servers' stand-ins"), for local
// runs and tests only. One app connection at a time on 127.0.0.1; UTF-8 lines "TYPE|DATA|SECONDARY"
// to the app and "REQUEST|EXTRA" from it.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Answers LOGIN, PING, the job and break requests and JOB_TOTALS; every other line is only
 * recorded. The job totals count the jobs cleared through it and sum the last price the app sent
 * (PRICE_UPDATE) for each.
 */
public class DispatchStandIn {

    private final int iRequestedPort;
    private ServerSocket oServer;
    private volatile Socket oClient;
    private volatile Writer oOut;
    private final BlockingQueue<String> oReceived = new LinkedBlockingQueue<String>();

    private int iJobsCleared = 0;
    private double dJobsSum = 0;
    private double dCurrentPrice = 0;
    private volatile String oLoginRefusal;
    private volatile boolean oHung = false;

    public DispatchStandIn(int _port) {
        iRequestedPort = _port;
    }

    public void start() throws IOException {
        oServer = new ServerSocket(iRequestedPort, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() { acceptLoop(); }
        }, "dispatch-standin-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() { return oServer == null ? -1 : oServer.getLocalPort(); }

    public boolean isConnected() { return oOut != null; }

    public BlockingQueue<String> getReceivedLines() { return oReceived; }

    /** As an operator who refuses the driver: LOGIN is answered NOTLOGGEDIN|_reason (null: LOGON again). */
    public void refuseLogins(String _reason) { oLoginRefusal = _reason; }

    /** As a server that has hung: while set, nothing is answered (PING included). */
    public void hang(boolean _hung) { oHung = _hung; }

    public void stop() {
        try { if (oServer != null) oServer.close(); } catch (IOException ignored) {}
        closeClient();
    }

    private void acceptLoop() {
        while (!oServer.isClosed()) {
            try {
                final Socket s = oServer.accept();
                closeClient();
                oClient = s;
                oOut = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                System.out.println("[tcp] app connected from " + s.getRemoteSocketAddress());
                Thread r = new Thread(new Runnable() {
                    @Override
                    public void run() { readLoop(s); }
                }, "dispatch-standin-read");
                r.setDaemon(true);
                r.start();
            } catch (IOException e) {
                if (!oServer.isClosed())
                    System.out.println("[tcp] accept failed: " + e);
            }
        }
    }

    private void readLoop(Socket _s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(_s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("[tcp] <-- " + line);
                oReceived.add(line);
                answer(line);
            }
        } catch (IOException ignored) {
        }
        System.out.println("[tcp] app disconnected");
        if (_s == oClient)
            closeClient();
    }

    private synchronized void closeClient() {
        Socket c = oClient;
        oClient = null;
        oOut = null;
        try { if (c != null) c.close(); } catch (IOException ignored) {}
    }

    /** Sends one line to the connected app; false when none is connected. */
    public synchronized boolean sendLine(String _line) {
        if (oOut == null)
            return false;
        try {
            oOut.write(_line + "\n");
            oOut.flush();
            System.out.println("[tcp] --> " + _line);
            return true;
        } catch (IOException e) {
            closeClient();
            return false;
        }
    }

    private void answer(String _line) {
        if (oHung) return;
        int bar = _line.indexOf('|');
        String request = bar < 0 ? _line : _line.substring(0, bar);
        String extra = bar < 0 ? "" : _line.substring(bar + 1);

        if (request.equals("LOGIN")) sendLine(oLoginRefusal == null ? "LOGON|" : "NOTLOGGEDIN|" + oLoginRefusal);
        else if (request.equals("PING")) sendLine("PONG|");
        else if (request.equals("ACCEPT_JOB")) sendLine("SETONROUTE|");
        else if (request.equals("SET_STP")) sendLine("SETSTP|");
        else if (request.equals("SET_POB")) sendLine("SETPOB|");
        else if (request.equals("SET_STC")) sendLine("SETSTC|");
        else if (request.equals("PRICE_UPDATE")) {
            try { dCurrentPrice = Double.parseDouble(extra.trim()); } catch (NumberFormatException ignored) {}
        }
        else if (request.equals("SET_CLEAR")) {
            synchronized (this) {
                iJobsCleared++;
                dJobsSum += dCurrentPrice;
                dCurrentPrice = 0;
            }
            sendLine("SETCLEAR|");
        }
        else if (request.equals("REJECT_JOB") || request.equals("RETURN_JOB")) { dCurrentPrice = 0; sendLine("SETCLEAR|"); }
        else if (request.equals("BREAK_START")) sendLine("BREAKSTART|");
        else if (request.equals("BREAK_END")) sendLine("BREAKEND|");
        else if (request.equals("LOGOUT")) sendLine("LOGOFF|");
        else if (request.equals("JOB_TOTALS")) {
            // one "label:amount" entry (SETTINGSMANAGER.putJobTotal); SECONDARY "1" starts the list
            String total;
            synchronized (this) {
                total = "Today " + iJobsCleared + " jobs:" + String.format(Locale.UK, "%.2f", dJobsSum);
            }
            sendLine("NEW_JOB_TOTALS|" + total + "|1");
        }
    }
}
