/*
 * An empty public class that declares no fields, constructors or methods.
 */
package dlxx.framework.suger.manager.Cryptography;

public class CryptographyFactory {

}
