package dlxx.framework.suger.http.xmpp.org.jivesoftware.smackx.receipts;

/**
 * Implementors of this interface can define an action that will be taken if a
 * message has been received by another XMPP client.
 * After being registered with
 * {@link DeliveryReceiptManager#addReceiptReceivedListener(ReceiptReceivedListener)}
 * an instance of this class will be notified about received delivery receipts.
 *
 */
public interface ReceiptReceivedListener {
    /**
     * A message has been received by the remote XMPP client.
     *
     * @param fromJid the jid of the remote XMPP client.
     * @param toJid the jid of the local XMPP client.
     * @param receiptId the id of the receipt. Should match the id of the acknowledged message.
     */
    public void onReceiptReceived(final String fromJid, final String toJid, final String receiptId);
}
