package com.talvarex.evrorex.loginnew.model;

/** The server's answer to an email OTP request or email sign-in (read by Gson): the same fields as the email check's answer. */
public class NewlogModel extends EmailExists {
}
