/*
 * Props for the value lift view, which takes no props of its own.
 */
package app.cylario.valuedial

import expo.modules.kotlin.views.ComposeProps

class ValueLiftProps : ComposeProps
