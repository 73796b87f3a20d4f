// Stand-in for AndPermission's Action (com.yanzhenjie:permission, not served as an AAR): the callback a
// permission request answers with.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
