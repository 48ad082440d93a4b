package at.tuwien.hoppla.client.api.migration;

/**
 * The outcome of a tool's run.
 */
public interface ExecutionInformation {

    int getReturnCode();

    boolean isSuccessful();

    String getOutput();

    String getErrorOutput();
}
