package dlxx.xmpp;

parcelable MessageModel;
