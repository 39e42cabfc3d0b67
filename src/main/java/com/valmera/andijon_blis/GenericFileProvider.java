/*
 * Exposes files through the AndroidX FileProvider, adding no behaviour of its own.
 */
package com.valmera.andijon_blis;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
