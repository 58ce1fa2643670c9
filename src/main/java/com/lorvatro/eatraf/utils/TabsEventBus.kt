/*
 * Carries two tab titles as one event, and either title may be null.
 */
package com.lorvatro.eatraf.utils

class TabsEventBus(val tab1Title: String?, val tab2Title: String?) {
}
