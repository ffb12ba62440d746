-- Seed data of the server replacement (stubs/serveur): loaded into a new base at its first start.
-- The tables type, genre, typegenre and lieux have the columns of the app's DatabaseHandler.
CREATE TABLE type (type_id INTEGER PRIMARY KEY, type_ordre INTEGER, type_label TEXT);
CREATE TABLE genre (genre_id INTEGER PRIMARY KEY, genre_ordre INTEGER, genre_label TEXT);
CREATE TABLE typegenre (type_id INTEGER, genre_id INTEGER);
CREATE TABLE lieux (lieux_id INTEGER PRIMARY KEY, lieux_nom TEXT, lieux_adresse TEXT, lieux_CP TEXT,
    lieux_ville TEXT, lieux_pays TEXT, lieux_latitude TEXT, lieux_longitude TEXT, lieux_type INTEGER,
    lieux_genre INTEGER, lieux_permanent INTEGER, lieux_debut TEXT, lieux_fin TEXT, lieux_tel TEXT, lieux_infos TEXT);
CREATE TABLE membres (email TEXT PRIMARY KEY, password TEXT, statut INTEGER, valide INTEGER, suspendu INTEGER);
CREATE TABLE messages (id INTEGER PRIMARY KEY, texte TEXT);
CREATE TABLE courrier (id INTEGER PRIMARY KEY, email TEXT, sujet TEXT, adresse TEXT, message TEXT, photo TEXT,
    recu TEXT DEFAULT (datetime('now')));
CREATE TABLE maj (nom TEXT PRIMARY KEY, date TEXT);

INSERT INTO maj VALUES ('typegenre', datetime('now')), ('lieux', datetime('now'));
CREATE TRIGGER maj_lieux_i AFTER INSERT ON lieux BEGIN UPDATE maj SET date = datetime('now') WHERE nom = 'lieux'; END;
CREATE TRIGGER maj_lieux_u AFTER UPDATE ON lieux BEGIN UPDATE maj SET date = datetime('now') WHERE nom = 'lieux'; END;
CREATE TRIGGER maj_lieux_d AFTER DELETE ON lieux BEGIN UPDATE maj SET date = datetime('now') WHERE nom = 'lieux'; END;
CREATE TRIGGER maj_tg_i AFTER INSERT ON typegenre BEGIN UPDATE maj SET date = datetime('now') WHERE nom = 'typegenre'; END;
CREATE TRIGGER maj_tg_d AFTER DELETE ON typegenre BEGIN UPDATE maj SET date = datetime('now') WHERE nom = 'typegenre'; END;

INSERT INTO type VALUES (1, 1, 'Brocante'), (2, 2, 'Concert'), (3, 3, 'Marché'), (4, 4, 'Exposition');
INSERT INTO genre VALUES (1, 1, 'Vêtements'), (2, 2, 'Meubles'), (3, 3, 'Jazz'), (4, 4, 'Rock'),
    (5, 5, 'Bio'), (6, 6, 'Peinture');
INSERT INTO typegenre VALUES (1, 1), (1, 2), (2, 3), (2, 4), (3, 5), (4, 6);

INSERT INTO lieux VALUES
 (1, 'Marché des Enfants Rouges', '39 rue de Bretagne', '75003', 'Paris', 'France', '48.8629', '2.3620', 3, 5, 1, '', '', '01 40 11 20 40', 'Du mardi au dimanche'),
 (2, 'Brocante de la Bastille', 'Boulevard Richard-Lenoir', '75011', 'Paris', 'France', '48.8590', '2.3700', 1, 2, 0, date('now', '-2 days'), date('now', '+3 days'), '01 43 55 00 00', 'Meubles anciens'),
 (3, 'Jazz au Duc', '42 rue des Lombards', '75001', 'Paris', 'France', '48.8595', '2.3490', 2, 3, 0, date('now', '-30 days'), date('now', '-20 days'), '01 42 33 22 88', 'Concerts du soir'),
 (4, 'Galerie du Marais', '12 rue Vieille-du-Temple', '75004', 'Paris', 'France', '48.8570', '2.3590', 4, 6, 1, '', '', '01 42 72 00 00', 'Entrée libre'),
 (5, 'Vide-grenier de la Croix-Rousse', 'Boulevard de la Croix-Rousse', '69004', 'Lyon', 'France', '45.7740', '4.8320', 1, 1, 0, date('now', '-1 days'), date('now', '+1 days'), '04 78 00 00 00', 'Vêtements et jouets'),
 (6, 'Rock à Fourvière', 'Rue Cléberg', '69005', 'Lyon', 'France', '45.7600', '4.8200', 2, 4, 1, '', '', '04 72 32 00 00', 'Tous les samedis');

INSERT INTO membres VALUES
 ('basique@exemple.test', 'basique1', 2, 1, 0),
 ('premium@exemple.test', 'premium1', 3, 1, 0),
 ('suspendu@exemple.test', 'suspendu1', 2, 1, 1),
 ('attente@exemple.test', 'attente1', 2, 0, 0);

INSERT INTO messages VALUES (1, 'Bienvenue sur Plans Malins !');
