/*
 * Immutable outcome of a tool run: return code, both output streams and a success flag, plus a
 * copy helper that snapshots any other ExecutionInformation.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.ExecutionInformation;

public class ExecutionInformationImpl implements ExecutionInformation {

    private final int returnCode;
    private final String errorOutput;
    private final String output;
    private final boolean successful;

    /**
     * The success flag is stored as given, not derived from returnCode. Note the order:
     * errorOutput comes before output, unlike the getters.
     */
    public ExecutionInformationImpl(int returnCode, String errorOutput, String output, boolean successful) {
        this.returnCode = returnCode;
        this.errorOutput = errorOutput;
        this.output = output;
        this.successful = successful;
    }

    /**
     * Calls each getter of info once and keeps the results, so later changes behind info do not
     * reach the copy; a null info throws NullPointerException.
     */
    public static ExecutionInformationImpl copy(ExecutionInformation info) {
        return new ExecutionInformationImpl(info.getReturnCode(), info.getErrorOutput(), info.getOutput(),
                info.isSuccessful());
    }

    @Override
    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String getOutput() {
        return output;
    }

    @Override
    public String getErrorOutput() {
        return errorOutput;
    }
}
