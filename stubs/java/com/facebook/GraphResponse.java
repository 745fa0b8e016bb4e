package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse (Facebook SDK can't be used here); used as a type only. */
public class GraphResponse {
}
