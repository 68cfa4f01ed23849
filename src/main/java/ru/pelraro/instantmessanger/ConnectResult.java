/*
 * Lists the outcomes of a connect attempt, and each constant answers isTerminal() through its own
 * override. SENT and CONFIRMED report false, and the other four report true.
 */
package ru.pelraro.instantmessanger;

public enum ConnectResult
{
    SENT
    {
        @Override
        public final boolean isTerminal()
        {
            return false;
        }
    },
    CONFIRMED
    {
        @Override
        public final boolean isTerminal()
        {
            return false;
        }
    },
    COMPLETE
    {
        @Override
        public final boolean isTerminal()
        {
            return true;
        }
    },
    INDETERMINATE
    {
        @Override
        public final boolean isTerminal()
        {
            return true;
        }
    },
    SERVER_ERROR
    {
        @Override
        public final boolean isTerminal()
        {
            return true;
        }
    },
    NETWORK_ERROR
    {
        @Override
        public final boolean isTerminal()
        {
            return true;
        }
    };

    /**
     * Abstract, so every constant must supply its own answer, and a new constant without one does
     * not compile.
     */
    public abstract boolean isTerminal();
}
