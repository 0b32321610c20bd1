package com.welnoto.ischool.im.model;

/**
 * A public account message: from is the account id.
 */
public class PublishMessage extends ShouxinerMessage {
}
