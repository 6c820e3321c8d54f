/*
 * Holds the settings of one HTTP call for HttpConnectionManager to read: URL, method, body,
 * headers, URL parameters, timeout, character encoding and a certificate flag. Instances come from
 * the nested Builder, whose setters reject null and whose build requires a URL. Maps are handed
 * over by reference, and the getters return the stored maps themselves.
 */
package dlxx.framework.suger.manager.Http;

import java.util.HashMap;

public final class Request {

    private String url = null;
    private String method = null;
    private HashMap<String, String> body = new HashMap<String, String>();
    private int timeout = 0;
    private HashMap<String, String> header = new HashMap<String, String>();
    private HashMap<String, String> urlParameter = new HashMap<String, String>();
    private Boolean useCerfiticate = true;
    private String mcoding;



    /**
     * Leaves every field at its default: null URL, method and encoding, empty maps, timeout 0 and
     * the certificate flag true.
     */
    public Request() {
        super();
    }

    /**
     * Copies references, so later changes to a map given to the builder also show in this Request.
     */
    private Request(Builder mbuilder) {
        super();
        url = mbuilder.url;
        method = mbuilder.method;
        body = mbuilder.body;
        timeout = mbuilder.timeout;
        header = mbuilder.header;
        urlParameter = mbuilder.urlParameter;
        mcoding = mbuilder.mcoding;
        useCerfiticate = mbuilder.useCerfiticate;
    }

    public String getUrl() {
        return url;
    }

    public String getmethod() {
        return method;
    }

    public int gettimeout() {
        return timeout;
    }

    public String getcoding() {
        return mcoding;
    }

    public HashMap<String, String> getbody() {
        return body;
    }

    public HashMap<String, String> getheader() {
        return header;
    }

    public HashMap<String, String> geturlParameter() {
        return urlParameter;
    }

    /**
     * Unboxing cannot meet null here, because the field is only ever set to true or from a
     * primitive boolean.
     */
    public boolean getuseCerfiticate() {
        return useCerfiticate;
    }

    public static class Builder {

        private String url = null;

        /**
         * Default when method() is not called, unlike the no-arg Request constructor, which leaves
         * method null.
         */
        private String method = "POST";
        private HashMap<String, String> body = new HashMap<String, String>();
        /**
         * No range check is made; the value goes unchanged to the connection's setTimeout.
         */
        private int timeout = 0;
        private HashMap<String, String> header = new HashMap<String, String>();
        private HashMap<String, String> urlParameter = new HashMap<String, String>();
        private String mcoding;
        private Boolean useCerfiticate = true;


        /**
         * A null argument fails here, at the call, instead of later when the request is sent.
         */
        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            if (method == null) {
                throw new NullPointerException("method == null");
            }
            this.method = method;
            return this;
        }

        public Builder body(HashMap<String, String> body) {
            if (body == null) {
                throw new NullPointerException("body == null");
            }
            this.body = body;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder header(HashMap<String, String> header) {
            if (header == null) {
                throw new NullPointerException("header == null");
            }
            this.header = header;
            return this;
        }

        public Builder urlParameter(HashMap<String, String> urlParameter) {
            if (urlParameter == null) {
                throw new NullPointerException("urlParameter == null");
            }
            this.urlParameter = urlParameter;
            return this;
        }

        public Builder coding(String coding) {
            if (coding == null) {
                throw new NullPointerException("mcoding == null");
            }
            mcoding = coding;
            return this;
        }

        public Builder useCerfiticate(boolean useCerfiticate) {
            this.useCerfiticate = useCerfiticate;
            return this;
        }

        /**
         * The URL is the only required setting, e.g. new Builder().url(u).build() gives a POST
         * request with empty maps, timeout 0, null encoding and the certificate flag true.
         */
        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }

    }
}
