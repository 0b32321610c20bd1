package com.welnoto.ischool.model;

/**
 * A school-entry QR code: the image as base64 and how many seconds it holds.
 */
public class QRCode {
    public String image;
    public int expire;
}
