package android.databinding;

/** What the data-binding compiler generates when no binding adapter needs a component instance. */
public interface DataBindingComponent {
}
