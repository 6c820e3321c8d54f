/*
 * A message packet with one body and a map of named push fields; unlike Smack's Message it has no
 * subject, thread or extensions.
 */
package dlxx.framework.suger.http.xmpp.org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the vendored Smack XMPP client (stubs/android, see README): a small client over a
 * real socket with only the members the app calls.
 */
public class Message extends Packet {

    public enum Type {
        normal, chat, groupchat, headline, error
    }

    /** The push fields, sent as child elements named after their getters. */
    public static final String[] FIELDS = { "subjectType", "sendTarget", "user_id", "pkid",
            "title", "pushTime", "messageType", "appId", "subTitle", "subUrl", "version",
            "address", "offLineMsg" };

    private Type type = Type.normal;
    private String body;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public Message() {
    }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Sets one of the {@link #FIELDS}. */
    public void setField(String name, String value) {
        fields.put(name, value);
    }

    public String getSubjectType() {
        return fields.get("subjectType");
    }

    public String getSendTarget() {
        return fields.get("sendTarget");
    }

    public String getUser_id() {
        return fields.get("user_id");
    }

    public String getPkid() {
        return fields.get("pkid");
    }

    public String getTitle() {
        return fields.get("title");
    }

    public String getPushTime() {
        return fields.get("pushTime");
    }

    public String getMessageType() {
        return fields.get("messageType");
    }

    public String getAppId() {
        return fields.get("appId");
    }

    public String getSubTitle() {
        return fields.get("subTitle");
    }

    public String getSubUrl() {
        return fields.get("subUrl");
    }

    public String getVersion() {
        return fields.get("version");
    }

    public String getAddress() {
        return fields.get("address");
    }

    public int getOffLineMsg() {
        try {
            return Integer.parseInt(fields.get("offLineMsg"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toXML() {
        // The type attribute is written even for normal, which Smack's Message leaves out, and no
        // error child is added for error messages as Smack's does.
        StringBuilder buf = new StringBuilder("<message").append(attributes())
                .append(" type=\"").append(type).append("\">");
        if (body != null) {
            buf.append("<body>").append(escape(body)).append("</body>");
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                buf.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                        .append("</").append(field.getKey()).append('>');
            }
        }
        return buf.append("</message>").toString();
    }
}
