package com.obdaro.mlndata.content.homescreen

/**
 * The settings of one kind of home screen widget, such as [NewsListConfig].
 */
interface WidgetConfig
