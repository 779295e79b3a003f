// Stand-in for the uni-app runtime's callback into page script.
package io.dcloud.feature.uniapp.bridge;

/**
 * Hands a result back to the script that called a module method.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
