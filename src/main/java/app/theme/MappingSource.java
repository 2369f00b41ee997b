/*
 * Adapts one DataSource to another type: get reads the wrapped source and passes its value through
 * transform.
 */
package app.theme;

public abstract class MappingSource<FROM, TO> implements DataSource<TO> {
    private DataSource<FROM> source;

    public MappingSource(DataSource<FROM> source) {
        this.source = source;
    }

    @Override
    public TO get() {
        return transform(source.get());
    }

    protected abstract TO transform(FROM target);
}
