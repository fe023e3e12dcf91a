package com.obdaro.android.mln.application.permission

class PermissionManager {
    /** Implemented by the hosts of screens that need a permission. */
    interface OnPermissionStatusListener
}
