package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Mail;

import java.util.List;

/**
 * Response wrapper whose payload is one page of Mail items.
 */
public class MailResult extends Result {

    private List<Mail> data;

    public List<Mail> getData() {
        return data;
    }
}
