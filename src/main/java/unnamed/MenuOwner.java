package unnamed;

public interface MenuOwner {
    void onItemSelected(Command2 item);
}
