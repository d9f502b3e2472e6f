// Stand-in for the FlexLM licence client (com.macrovision.flexlm), which no registry serves.
package com.macrovision.flexlm;

/**
 * A refusal of the licence client.
 */
public class FlexlmException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FlexlmException(String message)
    {
        super(message);
    }
}
