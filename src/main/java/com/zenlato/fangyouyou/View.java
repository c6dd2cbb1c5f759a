/*
 * Declares an empty class that holds only an empty inner OnClickListener class.
 */
package com.zenlato.fangyouyou;

public class View {
    public class OnClickListener {
    }
}
