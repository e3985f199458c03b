package app.feed.socket;

import android.util.Log;

import com.marketview.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import app.market.presenter.MarketPresenter;

import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.MyApplication;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Holds one Socket instance for the address in R.string.address. The first argument of each
 * "recieveStockNCDEX" event is logged and then passed as a string to the MarketPresenter.
 */
public class NcdexSocket {
    Socket socket;
    MarketPresenter receiver;
    /**
     * Field initialisers run before the constructor body, so createSocket in the constructor
     * already sees this URL.
     */
    String serverUrl = MyApplication.getAppContext().getResources().getString(R.string.address);

    public NcdexSocket(MarketPresenter receiver) {
        this.receiver = receiver;
        socket = createSocket();
    }

    public void disconnect()
    {
        // socket.disconnect() is attempted at most twice. A NullPointerException ends the attempts early.
        for(int i=0;i<2;i++)
        {
            try {
                if(socket!=null)
                    socket.disconnect();
            }
            catch (NullPointerException e)
            {
                break;
            }
        }
    }

    private Emitter.Listener receiveListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Every payload is logged at info level under the tag "NCDEX" before it is handled.
            Log.i("NCDEX", args[0].toString());
            receiver.handleResponse(args[0].toString());
        }
    };

    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

        }
    };

    public void subscribe() {
        if (socket != null) {
            socket.connect();
            socket.on("recieveStockNCDEX", receiveListener);
            socket.on("error", errorListener);
        }
    }

    public Socket createSocket() {
        // An existing socket is reused. If creation throws, socket stays null, and subscribe and
        // disconnect then do nothing.
        if (socket == null) {
            try {

                // If TLS setup fails, opts.sslContext is set to null and creation still goes ahead.
                SSLContext mySSLContext = null;
                try {
                    mySSLContext = SSLContext.getInstance("TLS");
                    mySSLContext.init(null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                IO.Options opts = new IO.Options();
                opts.sslContext = mySSLContext;
                opts.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                opts.query = "application="+AppUtils.apiKey;

                socket = IO.socket(serverUrl, opts);

            }  catch (Exception e) {
                e.printStackTrace();
                Log.d("error connecting", "to server");
            }
        }
        return socket;
    }

}
