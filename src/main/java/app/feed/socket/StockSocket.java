package app.feed.socket;

import android.util.Log;

import com.marketview.R;

import f.c.b.e_2;

import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.MyApplication;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Holds one e_2 instance for the address in R.string.address. The first argument of each
 * "recieveStock" event is passed as a string to the ProductPriceUpdater.
 */
public class StockSocket {
    e_2 socket;
    app.mcx.ui.ProductPriceUpdater receiver;
    /**
     * Field initialisers run before the constructor body, so createSocket in the constructor
     * already sees this URL.
     */
    String serverUrl = MyApplication.getAppContext().getResources().getString(R.string.address);

    public StockSocket(app.mcx.ui.ProductPriceUpdater receiver) {
        this.receiver = receiver;
        socket = createSocket();
    }

    public void keepAlive()
    {
        // B() is attempted at most twice. A NullPointerException ends the attempts early.
        for(int i=0;i<2;i++)
        {
            try {
                if(socket!=null)
                    socket.B();
            }
            catch (NullPointerException e)
            {
                break;
            }
        }
    }

    private f.c.c.a.a_2 receiveListener = new f.c.c.a.a_2() {
        @Override
        public void a(Object... args) {
            // Only args[0] is used. An empty args array throws inside this listener.
            receiver.handleResponse(args[0].toString());
        }
    };

    private f.c.c.a.a_2 errorListener = new f.c.c.a.a_2() {
        @Override
        public void a(Object... args) {

        }
    };

    public void subscribe() {
        if (socket != null) {
            socket.z();
            socket.e("recieveStock", receiveListener);
            socket.e("error", errorListener);
        }
    }

    public e_2 createSocket() {
        // An existing socket is reused. If creation throws, socket stays null, and subscribe and
        // keepAlive then do nothing.
        if (socket == null) {
            try {

                // If TLS setup fails, opts.i is set to null and creation still goes ahead.
                SSLContext mySSLContext = null;
                try {
                    mySSLContext = SSLContext.getInstance("TLS");
                    mySSLContext.init(null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                f.c.b.b_2.a opts = new f.c.b.b_2.a();
                opts.i = mySSLContext;
                opts.j = HttpsURLConnection.getDefaultHostnameVerifier();
                opts.s = "application="+AppUtils.apiKey;

                socket = f.c.b.b_2.a(serverUrl, opts);

            }  catch (Exception e) {
                e.printStackTrace();
                Log.d("error connecting", "to server");
            }
        }
        return socket;
    }

}
