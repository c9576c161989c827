package com.lanlera.android.model;

/**
 * 
 * Base of the analysis events (Activate, Launch).
 * 
 */
public class BaseInfo {
}
