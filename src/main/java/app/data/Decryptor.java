/*
 * Gives LocalizedStrings an object with a key setter and a decrypt call; decrypt produces no text
 * for any input, null included, because it throws before it reads its argument.
 */
package app.data;

/**
 * Keeps the API LocalizedStrings uses for its encrypted string resources, but decodes nothing:
 * the texts and their key are not part of this project. decrypt always throws, so
 * LocalizedStrings shows its own fallback (" " from the string getters, null from getHtml).
 */
public class Decryptor {

    private byte[] key;

    public Decryptor() {
    }

    /**
     * Stores a copy of the key. Nothing reads it back: there is no decoder to use it.
     */
    public void setKey(byte[] key) {
        // A null key stays null; otherwise clone gives this object its own array, so later writes
        // to the caller's array do not reach it.
        this.key = key == null ? null : key.clone();
    }

    /**
     * @throws UnsupportedOperationException always; hidden texts are not decoded in this build
     */
    public String decrypt(String encrypted) {
        throw new UnsupportedOperationException("Hidden texts are not decoded in this build");
    }
}
