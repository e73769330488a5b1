/*
 * One palette, holding an optional list of color/value entries.
 */
package com.dalviNix.app.models

data class PalettesItem(val entries: List<EntriesItem>?)
