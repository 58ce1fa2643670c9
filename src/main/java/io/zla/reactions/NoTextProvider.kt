/*
 * Shared text provider that returns null for every position.
 */
package io.zla.reactions

internal val NO_TEXT_PROVIDER: (Int) -> CharSequence? = { _ -> null }
