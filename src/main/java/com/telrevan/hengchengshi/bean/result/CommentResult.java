package com.telrevan.hengchengshi.bean.result;

import com.telrevan.hengchengshi.bean.Comment;

/**
 * Response wrapper whose payload is the comment just posted.
 */
public class CommentResult extends Result {

    private Comment data;

    public Comment getData() {
        return data;
    }
}
