package com.obdaro.android.mln.application.permission

class PermissionManager {
    /** Implemented by hosts of screens that may need a permission; nothing calls it yet. */
    interface OnPermissionStatusListener
}
