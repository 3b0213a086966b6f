// Ressourcennamen der Monsterbilder
final class Assets {

    static String forId(int id) {
        return "/monsterSet_" + id + ".png";
    }
}
