package com.obmevo.android.classes;

/**
 * Paging block of every API list response. Nothing reads it, so it maps no fields.
 */
public class APIMeta {
}
