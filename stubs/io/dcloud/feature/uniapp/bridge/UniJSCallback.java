/*
 * Stand-in for the uni-app host's JS callback: the host hands one in for each callback argument
 * and delivers what invoke receives to the JS page.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);
}
