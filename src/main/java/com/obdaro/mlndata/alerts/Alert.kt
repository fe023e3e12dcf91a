package com.obdaro.mlndata.alerts

/**
 * What an alert at the top of the home stream says.
 */
class Alert(val title: String?, val text: String?)
