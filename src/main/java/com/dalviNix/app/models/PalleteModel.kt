/*
 * Top-level palette container with an optional list of palettes.
 */
package com.dalviNix.app.models

data class PalleteModel(val palettes: List<PalettesItem>?)
