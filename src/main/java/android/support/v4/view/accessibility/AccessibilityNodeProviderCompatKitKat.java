/*
 * Adapts a bridge with Object-typed results to the platform accessibility node provider.
 * newAccessibilityNodeProviderBridge returns an anonymous AccessibilityNodeProvider whose four
 * overrides pass their arguments straight to the bridge and cast what it returns.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class AccessibilityNodeProviderCompatKitKat {

    /**
     * Results are typed as Object so implementers need not reference platform accessibility
     * classes. Each returned object must really be an AccessibilityNodeInfo, or the provider's
     * cast throws ClassCastException.
     */
    interface AccessibilityNodeInfoBridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        boolean performAction(int virtualViewId, int action, Bundle arguments);

        Object findFocus(int focus);
    }

    // Wraps the bridge in a platform AccessibilityNodeProvider that forwards every call to it.
    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) bridge.createAccessibilityNodeInfo(virtualViewId);
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return bridge.performAction(virtualViewId, action, arguments);
            }

            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // The detour through raw List is needed because List<Object> cannot be cast
                // directly to List<AccessibilityNodeInfo>. Elements are not checked here, so a
                // wrong element type shows up only when a caller reads it.
                return (List<AccessibilityNodeInfo>) (List) bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
            }

            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo) bridge.findFocus(focus);
            }
        };
    }
}
