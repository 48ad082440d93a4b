/*
 * Pairs a preservation rule with a version and a flag saying whether that rule can be executed.
 * All three values are set once in the constructor and are then only read back through the
 * getters.
 */
package at.tuwien.ifs.hoppla.preservation;

import at.tuwien.hoppla.client.api.datamodel.PARule;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.migration.Execution;

public class ExecutionImpl implements Execution {

    private final PARule rule;
    private final Version version;
    private final boolean executable;

    @Override
    public PARule getRule() {
        return rule;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    public ExecutionImpl(final PARule rule, final Version version,
            final boolean executable) {
        super();
        this.rule = rule;
        this.version = version;
        this.executable = executable;
    }

    @Override
    public boolean isExecutable() {
        return executable;
    }

}
