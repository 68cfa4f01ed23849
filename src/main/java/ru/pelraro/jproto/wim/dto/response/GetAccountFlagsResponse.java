package ru.pelraro.jproto.wim.dto.response;

import java.io.IOException;

public class GetAccountFlagsResponse extends WimResponse {
    private String uin;
    private int rc;
    private int op_flag;

    /**
     * Выбрасывает IOException при любом отличном от 1 значении rc.
     * @return true если аккаунт автоматически созданный.
     */
    public boolean isAutoCreated() throws IOException {
        // Any rc other than 1 counts as an error, so the flag is never read from a failed
        // response.
        if (rc != 1) {
            throw new IOException("GetAccountFlagsResponse: rc is " + rc);
        }
        boolean res = false;
        // Example: op_flag 0x1004 has the 0x1000 bit set and gives true, while 0x0FFF gives false.
        if ((op_flag & 0x1000) == 0x1000) {
            res = true;
        }
        return res;
    }
}
