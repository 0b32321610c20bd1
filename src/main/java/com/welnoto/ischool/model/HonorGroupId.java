package com.welnoto.ischool.model;

/**
 * The answer to a change of an honor group; only its presence is read.
 */
public class HonorGroupId {
}
