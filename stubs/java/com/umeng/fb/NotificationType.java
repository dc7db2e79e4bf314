// A plain stand-in for the UMeng feedback SDK's NotificationType.
package com.umeng.fb;

public enum NotificationType {
    AlertDialog
}
