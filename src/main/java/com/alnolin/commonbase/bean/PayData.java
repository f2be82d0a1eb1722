package com.alnolin.commonbase.bean;

/**
 * The "data" object of a chat-app pay order. No field of it is read yet.
 */
public class PayData {
}
