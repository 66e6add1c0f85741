package at.valvanix.amliebstenimmer;

/**
 * Data Binding trigger class file that will trigger Data Binding's annotation processor to scan your project and generate binding classes during compilation.
 */
public class DataBindingTriggerClass {
}
