/*
 * Record carrying a named token string with its creation and expiry times.
 */
package com.renritor.model.auth;

import java.time.LocalDateTime;

public record SMAPIToken
    (
        String tokenName,
        String token,
        LocalDateTime createTime,
        LocalDateTime expireTime
    )
{
}
